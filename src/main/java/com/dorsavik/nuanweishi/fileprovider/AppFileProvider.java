/*
 * Subclass of the AndroidX FileProvider that adds no behaviour of its own.
 */
package com.dorsavik.nuanweishi.fileprovider;

import androidx.core.content.FileProvider;

public class AppFileProvider extends FileProvider {
}
