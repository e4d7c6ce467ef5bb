package com.meltavex.sdk;

public final class R {
}
