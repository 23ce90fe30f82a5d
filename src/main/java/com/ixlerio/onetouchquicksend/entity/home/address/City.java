package com.ixlerio.onetouchquicksend.entity.home.address;

/**
 * One 市 in the address picker.
 */
public class City extends AddressPlace {
}
