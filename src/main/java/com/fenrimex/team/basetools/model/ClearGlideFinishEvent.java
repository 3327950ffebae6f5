package com.fenrimex.team.basetools.model;

/**
 * Posted once GlideCacheUtil has cleared the image caches.
 */
public class ClearGlideFinishEvent {
}
