/*
 * Empty subclass of AndroidX FileProvider, inheriting its content-URI file sharing unchanged.
 */
package com.jaldalia.lib_wiz.blue.other;

import androidx.core.content.FileProvider;

public class GenericFileProvider extends FileProvider {
}
