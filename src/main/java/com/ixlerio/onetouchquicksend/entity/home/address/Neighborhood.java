package com.ixlerio.onetouchquicksend.entity.home.address;

/**
 * One 小区 in the address picker.
 */
public class Neighborhood extends AddressPlace {
}
