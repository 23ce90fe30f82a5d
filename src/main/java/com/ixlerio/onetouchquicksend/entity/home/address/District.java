package com.ixlerio.onetouchquicksend.entity.home.address;

/**
 * One 区县 in the address picker.
 */
public class District extends AddressPlace {
}
