/*
 * Dependency-injection factory that builds a new ModelService from a Context and a classifier each
 * time get() is called.
 */
package app.service;

import android.content.Context;
import inject.Provider;
import di.Factory;

public final class ModelFactory implements Factory {
  private final Provider contextProvider;

  private final Provider classifierProvider;

  public ModelFactory(Provider provider, Provider provider2) {
    this.contextProvider = provider;
    this.classifierProvider = provider2;
  }

  public static ModelFactory of(Provider provider, Provider provider2) {
    return new ModelFactory(provider, provider2);
  }

  @Override
  public ModelService get() {
    return build((Context) contextProvider.get(), classifierProvider.get());
  }

  public static ModelService build(Context context, Object object) {
    // The provider's value is cast here, so it must be a ClassifierService or a ClassCastException
    // follows.
    return new ModelService(context, (ClassifierService) object);
  }
}
