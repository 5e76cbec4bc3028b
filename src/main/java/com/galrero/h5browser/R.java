package com.galrero.h5browser;

public final class R {
}
