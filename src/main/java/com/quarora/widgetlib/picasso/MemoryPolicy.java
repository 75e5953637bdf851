/*
 * Each constant wraps the matching Picasso library memory policy in its policy field, which
 * RequestCreator.memoryPolicy reads when passing the choice on.
 */
package com.quarora.widgetlib.picasso;

/**
 * 内存缓存策略，对应 com.squareup.picasso.MemoryPolicy
 */
public enum MemoryPolicy {
    NO_CACHE(com.squareup.picasso.MemoryPolicy.NO_CACHE),
    NO_STORE(com.squareup.picasso.MemoryPolicy.NO_STORE);

    final com.squareup.picasso.MemoryPolicy policy;

    MemoryPolicy(com.squareup.picasso.MemoryPolicy policy) {
        this.policy = policy;
    }
}
