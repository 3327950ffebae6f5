/*
 * Package-private download progress callback: bytes read, total length, done flag.
 */
package com.fenrimex.team.funnybike.glide;

interface ProgressListener {
    void update(long bytesRead, long contentLength, boolean done);
}
