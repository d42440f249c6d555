package su.privovex.android.poker;

import provider.BaseFileProvider;

/**
 * Adds no behaviour; everything comes from BaseFileProvider.
 */
public class CacheFileProvider extends BaseFileProvider {

}
