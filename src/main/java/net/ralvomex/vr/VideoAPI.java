/*
 * Retrofit interface with one GET call that returns all video metadata entries.
 */
package net.ralvomex.vr;

import java.util.List;

import retrofit.Call;
import retrofit.http.GET;

import unnamed.VideoMetadata;

public interface VideoAPI {
    @GET("/1574bddb75c78a6fd2251d61e2993b5146201319")
    Call<List<VideoMetadata>> getAll();
}
