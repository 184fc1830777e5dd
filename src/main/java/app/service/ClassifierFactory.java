/*
 * Dependency-injection factory for ClassifierService. It keeps three providers, and each get()
 * pulls a Context and two Config values from them and passes them, in that order, to build, which
 * creates a new service. build can also be called directly without providers.
 */
package app.service;

import android.content.Context;
import config.Config;
import inject.Provider;
import di.Factory;

public final class ClassifierFactory implements Factory {
  private final Provider contextProvider;

  private final Provider firstConfigProvider;

  private final Provider secondConfigProvider;

  public ClassifierFactory(Provider provider, Provider provider2, Provider provider3) {
    this.contextProvider = provider;
    this.firstConfigProvider = provider2;
    this.secondConfigProvider = provider3;
  }

  public static ClassifierFactory of(Provider provider, Provider provider2, Provider provider3) {
    return new ClassifierFactory(provider, provider2, provider3);
  }

  @Override
  public ClassifierService get() {
    return build((Context) contextProvider.get(), (Config) firstConfigProvider.get(), (Config) secondConfigProvider.get());
  }

  public static ClassifierService build(Context context, Config config, Config config2) {
    return new ClassifierService(context, config, config2);
  }
}
