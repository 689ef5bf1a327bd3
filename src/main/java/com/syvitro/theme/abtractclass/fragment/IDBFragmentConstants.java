package com.syvitro.theme.abtractclass.fragment;

/**
 * Constants of the fragment screens. It declares no member: each shared constant is declared
 * once, in ISyrevioConstants, so that a class implementing both interfaces sees no ambiguity.
 */
public interface IDBFragmentConstants {
}
