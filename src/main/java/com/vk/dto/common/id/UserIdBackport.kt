package com.vk.dto.common.id

// Empty backport holder class emitted by the dexer for UserId.
class `UserId$$ExternalSyntheticBackport0`
