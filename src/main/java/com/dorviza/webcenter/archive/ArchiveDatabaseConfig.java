/*
 * Holds the archive database settings: JDBC string, password, and minimum and maximum pool size.
 * Each is a value wrapper named by an ArchiveDatabaseConst key, and the getters and setters only
 * pass through to these wrappers. The TypeAwareProperties base receives the four wrappers from
 * initValueWrappers. Gson reads and writes the class through the nested Adapter, and isConfigured
 * checks whether the connection settings are filled in.
 */
package com.dorviza.webcenter.archive;

import com.dorviza.util.StringUtils;
import com.dorviza.webcenter.typeaware.TypeAwareProperties;
import com.dorviza.webcenter.typeaware.TypeAwarePropertiesAdapter;
import com.dorviza.webcenter.typeaware.valuewrapper.AValueWrapper;
import com.dorviza.webcenter.typeaware.valuewrapper.ElytronEncryptedValue;
import com.dorviza.webcenter.typeaware.valuewrapper.IntValueWrapper;
import com.dorviza.webcenter.typeaware.valuewrapper.StringValueWrapper;
import com.google.gson.annotations.JsonAdapter;

import java.io.Serializable;
import java.util.List;

@JsonAdapter(ArchiveDatabaseConfig.Adapter.class)
public class ArchiveDatabaseConfig extends TypeAwareProperties implements Serializable {

  private static final long serialVersionUID = 1L;

  /**
   * Initial pool sizes, 5 and 50, that each wrapper holds until a setter or loaded value replaces
   * them.
   */
  private static final int DEFAULT_MIN_POOL = 5;
  private static final int DEFAULT_MAX_POOL = 50;
  private final StringValueWrapper jdbc = new StringValueWrapper(ArchiveDatabaseConst.JDBC, "");
  /**
   * The password is kept in an ElytronEncryptedValue wrapper with an empty default; getPassword
   * returns whatever that wrapper's get yields.
   */
  private final ElytronEncryptedValue password = new ElytronEncryptedValue(ArchiveDatabaseConst.PASSWORD, "");
  private final IntValueWrapper minPoolSize = new IntValueWrapper(ArchiveDatabaseConst.MIN_POOL_SIZE,
      DEFAULT_MIN_POOL);
  private final IntValueWrapper maxPoolSize = new IntValueWrapper(ArchiveDatabaseConst.MAX_POOL_SIZE,
      DEFAULT_MAX_POOL);

  /**
   * Only wrappers in this list are handed to the base class, so a new setting must be added here
   * as well as declared.
   */
  @Override
  protected List<AValueWrapper<?>> initValueWrappers() {
    return List.of(jdbc, password, minPoolSize, maxPoolSize);
  }

  public String getJdbc() {
    return jdbc.get();
  }

  public void setJdbc(String jdbc) {
    this.jdbc.set(jdbc);
  }

  public String getPassword() {
    return password.get();
  }

  public void setPassword(String password) {
    this.password.set(password);
  }

  public int getMinPoolSize() {
    return minPoolSize.get();
  }

  public void setMinPoolSize(int minPoolSize) {
    this.minPoolSize.set(minPoolSize);
  }

  public int getMaxPoolSize() {
    return maxPoolSize.get();
  }

  public void setMaxPoolSize(int maxPoolSize) {
    this.maxPoolSize.set(maxPoolSize);
  }

  /**
   * True only when both the JDBC string and the password pass StringUtils.checkForValue; with the
   * empty defaults it is false. Pool sizes are not checked because they always have defaults.
   */
  public boolean isConfigured() {
    if (!StringUtils.checkForValue(getJdbc())) {
      return false;
    }
    if (!StringUtils.checkForValue(getPassword())) {
      return false;
    }
    return true;
  }

  public static class Adapter extends TypeAwarePropertiesAdapter<ArchiveDatabaseConfig> {
    public Adapter() {
      super(ArchiveDatabaseConfig::new);
    }
  }
}
