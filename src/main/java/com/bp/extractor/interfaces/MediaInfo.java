package com.bp.extractor.interfaces;

public interface MediaInfo {

    /**
     *  视频标题
     * @return  MediaTitle
     */
    String getTitle();

    /**
     * 视频封面
     * @return  Cover Url
     */
    String getCover();

    /**
     *  视频地址
     * @return  Video Url
     */
    String getDownloadUrl();

    /**
     * No units are fixed for size or duration; each implementation decides them.
     */
    String getExt();
    long getSize();
    long getDuration();
    int getWidth();
    int getHeight();

    String getId();

}
