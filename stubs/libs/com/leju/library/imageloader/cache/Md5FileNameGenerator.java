// Stand-in for the in-house image loader's cache-name generator: Universal Image Loader's MD5 file names.
package com.leju.library.imageloader.cache;

public class Md5FileNameGenerator extends com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator {
}
