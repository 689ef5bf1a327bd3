/*
 * An empty type with no fields or methods, so it holds no settings.
 */
package com.syvitro.playxone.object;

public class SettingYoutube {
}
