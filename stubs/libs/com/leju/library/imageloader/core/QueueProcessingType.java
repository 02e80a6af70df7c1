// Stand-in for the in-house image loader's task order; LibImageLoader hands it on to Universal Image Loader by name.
package com.leju.library.imageloader.core;

public enum QueueProcessingType {
	LIFO
}
