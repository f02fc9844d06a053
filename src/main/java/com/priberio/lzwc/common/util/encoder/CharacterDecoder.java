/*
 * Abstract type with no members, so subclasses inherit nothing from it beyond Object.
 */
package com.priberio.lzwc.common.util.encoder;

public abstract class CharacterDecoder {
}
