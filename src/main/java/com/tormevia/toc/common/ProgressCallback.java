/*
 * Receives progress as text, such as the percent string sent by the download task.
 */
package com.tormevia.toc.common;

/**
 * Progress Call back.
 * Contains Single method that takes in a string as progress
 */
public interface ProgressCallback {
    public void onProgress(String progress);
}
