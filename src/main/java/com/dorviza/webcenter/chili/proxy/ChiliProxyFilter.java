/*
 * Decides whether a proxied request's location may be reached by matching its normalized,
 * lower-cased path against lower-cased prefixes that form either an accept list or a block list.
 */
package com.dorviza.webcenter.chili.proxy;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ChiliProxyFilter
{
  private final boolean subtractive;
  private final List<String> prefixFilterList;

  /**
   * Create a CHILI access URI filter.
   * 
   * @param subtractive
   *            is this filter list a block list (as opposed to an accept list).
   * @param prefixFilterList
   *            filter prefixes; requests whose location URI starts with any
   *            of these entries (case-insensitive) are matched.
   */
  public ChiliProxyFilter(boolean subtractive, Collection<String> prefixFilterList)
  {
    super();
    this.subtractive = subtractive;
    ArrayList<String> temp = new ArrayList<String>(prefixFilterList.size());
    for (String s : prefixFilterList)
      temp.add(s.toLowerCase());
    this.prefixFilterList = Collections.unmodifiableList(temp);
  }
  public boolean allow(ChiliProxyRequest request)
  {
    if (request == null)
      throw new IllegalArgumentException("request cannot be null");
    if (request.locationURI == null)
      throw new IllegalArgumentException("request.locationURI cannot be null");

    // Both sides are lower-cased, so matching ignores case; the first matching prefix decides, and
    // with no match an accept list denies and a block list allows, so an empty accept list denies
    // everything.
    String url = normalizePath(request.locationURI.toLowerCase());

    for (String s : prefixFilterList)
      if (url.startsWith(s))
        return !subtractive;

    return subtractive;
  }

  /**
   * Decodes encoded dots and slashes, then resolves "." and ".." segments, ignoring any ";" suffix
   * when spotting them, so "/a/b/..;x/c" becomes "/a/c"; a ".." never removes the leading root
   * segment, so "/../x" gives "/x".
   */
  private static String normalizePath(String uri)
  {
    String path = uri.replaceAll("(?i)%2e", ".").replaceAll("(?i)%2f", "/").replace('\\', '/');
    String[] parts = path.split("/", -1);
    List<String> segments = new ArrayList<String>(parts.length);
    for (int i = 0; i < parts.length; i++)
    {
      String part = parts[i];
      int semi = part.indexOf(';');
      String name = semi >= 0 ? part.substring(0, semi) : part;
      boolean last = i == parts.length - 1;
      if (name.equals(".") || name.equals(".."))
      {
        if (name.equals("..") && !segments.isEmpty()
            && !(segments.size() == 1 && segments.get(0).isEmpty()))
          segments.remove(segments.size() - 1);
        // A dot segment at the end leaves a trailing slash, so "/a/b/.." yields "/a/".
        if (last)
          segments.add("");
        continue;
      }
      segments.add(part);
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < segments.size(); i++)
    {
      if (i > 0)
        sb.append('/');
      sb.append(segments.get(i));
    }
    return sb.toString();
  }

}
