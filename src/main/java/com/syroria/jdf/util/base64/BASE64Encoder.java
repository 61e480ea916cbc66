package com.syroria.jdf.util.base64;

public class BASE64Encoder {
}
