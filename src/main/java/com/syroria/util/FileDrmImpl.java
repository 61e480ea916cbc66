package com.syroria.util;

public interface FileDrmImpl {
}
