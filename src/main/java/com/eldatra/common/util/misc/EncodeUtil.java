package com.eldatra.common.util.misc;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
*  Base64 over UTF-8 text
*/
public class EncodeUtil {

  /**
  *  Line breaks and whitespace in the input are ignored
  */
  public static String decodeBase64(String b64) {
    return new String(Base64.getMimeDecoder().decode(b64), StandardCharsets.UTF_8) ;
  }

  /**
  *  Standard base64 on one line
  */
  public static String encodeBase64(String text) {
    return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) ;
  }

}
