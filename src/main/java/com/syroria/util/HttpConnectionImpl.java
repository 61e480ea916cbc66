package com.syroria.util;

public interface HttpConnectionImpl {
}
