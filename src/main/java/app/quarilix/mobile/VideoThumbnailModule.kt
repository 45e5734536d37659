package app.quarilix.mobile

/**
 * Private to this file, so only code here can use the name.
 */
private const val VIDEO_THUMBNAIL_MODULE_NAME = "VideoThumbnailModule"
