/*
 * Holds a video's name and path, both empty strings until set.
 */
package com.dm.apps.videopenaamlikhe.models;

public class VideoData {
    String videoName = "";
    String videoPath = "";
}
