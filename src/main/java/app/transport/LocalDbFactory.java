/*
 * Builds a SessionRecord from a context, name and version, each pulled from its provider on every
 * get() call. The static provide method builds one directly from plain values without providers.
 */
package app.transport;

import android.content.Context;

import app.inject.Provider;
import app.di.Factory;

public final class LocalDbFactory implements Factory {
  private final Provider contextProvider;

  private final Provider nameProvider;

  private final Provider versionProvider;

  public LocalDbFactory(Provider contextProvider, Provider nameProvider, Provider versionProvider) {
    this.contextProvider = contextProvider;
    this.nameProvider = nameProvider;
    this.versionProvider = versionProvider;
  }

  public static LocalDbFactory create(Provider contextProvider, Provider nameProvider, Provider versionProvider) {
    return new LocalDbFactory(contextProvider, nameProvider, versionProvider);
  }

  public static SessionRecord provide(Context context, String name, int version) {
    return new SessionRecord(context, name, version);
  }

  @Override
  public SessionRecord get() {
    // Casts assume the providers yield Context, String and Integer; the Integer is unboxed to int,
    // so a null version throws NullPointerException.
    return provide((Context) this.contextProvider.get(), (String) this.nameProvider.get(), (Integer) this.versionProvider.get());
  }
}
