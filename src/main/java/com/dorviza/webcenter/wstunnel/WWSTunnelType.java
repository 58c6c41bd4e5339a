/*
 * Two tunnel kinds; the lowercase constants mean valueOf needs lowercase strings such as "proxy".
 */
package com.dorviza.webcenter.wstunnel;

public enum WWSTunnelType {
  proxy,
  data

}
