package com.ixlerio.onetouchquicksend.entity.home.address;

/**
 * One 省 in the address picker.
 */
public class Province extends AddressPlace {
}
