package su.privovex.android.poker;

import androidx.core.content.FileProvider;

/**
 * Adds no behaviour; everything comes from FileProvider.
 */
public class CacheFileProvider extends FileProvider {

}
