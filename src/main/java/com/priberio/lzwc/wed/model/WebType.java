/*
 * Six constants that a WebShowInfo can carry as its web type.
 */
package com.priberio.lzwc.wed.model;

public enum WebType {
    help,
    clause,
    compatibility,
    call_me,
    serviceAgreement,
    privacyAgreement,
}
