package com.quararex.telemetry;

public final class Placeholder {
}
