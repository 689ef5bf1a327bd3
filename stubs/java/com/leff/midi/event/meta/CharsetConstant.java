// Stand-in for android-midi-lib's CharsetConstant (that fork of the library is not served by any
// registry here). SyrevioLyricProcessor implements it and uses none of its members.
package com.leff.midi.event.meta;

public interface CharsetConstant {
}
