package com.brinetia.hex

// The kinds of media a player can be given
enum class MediaType {
    VIDEO,
    AUDIO,
}
