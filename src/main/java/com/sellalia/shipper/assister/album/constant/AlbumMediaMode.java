package com.sellalia.shipper.assister.album.constant;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 展示类型
 */
@Retention(RetentionPolicy.SOURCE)
@Documented
public @interface AlbumMediaMode {
}
