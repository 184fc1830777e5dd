/*
 * Supplies the application's package name by fetching a context from its provider on each get()
 * and asking AppInfo for that context's name. The result passes through a non-null check carrying
 * the given message.
 */
package app.transport;

import android.content.Context;

import app.inject.Provider;
import app.di.Factory;
import app.di.Preconditions;

public final class PackageNameProvider implements Factory {
  private final Provider contextProvider;

  public PackageNameProvider(Provider contextProvider) {
    this.contextProvider = contextProvider;
  }

  public static PackageNameProvider create(Provider contextProvider) {
    return new PackageNameProvider(contextProvider);
  }

  public static String providePackageName(Context context) {
    return (String)Preconditions.checkNotNull(AppInfo.getPackageName(context), "Cannot return null from a non-@Nullable @Provides method");
  }

  @Override
  public String get() {
    return providePackageName((Context)this.contextProvider.get());
  }
}
