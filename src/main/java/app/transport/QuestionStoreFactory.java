package app.transport;

import app.config.Config;
import app.inject.Provider;
import app.di.Factory;

public final class QuestionStoreFactory implements Factory {
  private final Provider dataProvider;

  private final Provider configProvider;

  private final Provider sourceProvider;

  private final Provider clockProvider;

  private final Provider limitProvider;

  public QuestionStoreFactory(Provider dataProvider, Provider configProvider, Provider sourceProvider, Provider clockProvider, Provider limitProvider) {
    this.dataProvider = dataProvider;
    this.configProvider = configProvider;
    this.sourceProvider = sourceProvider;
    this.clockProvider = clockProvider;
    this.limitProvider = limitProvider;
  }

  public static QuestionStoreFactory create(Provider dataProvider, Provider configProvider, Provider sourceProvider, Provider clockProvider, Provider limitProvider) {
    return new QuestionStoreFactory(dataProvider, configProvider, sourceProvider, clockProvider, limitProvider);
  }

  /**
   * source and clock arrive as Object and are cast to Expression and SessionRecord here, so a
   * provider yielding another type fails with ClassCastException when get() runs.
   */
  public static SessionManager provide(Config data, Config config, Object source, Object clock, Provider limitProvider) {
    return new SessionManager(data, config, (Expression) source, (SessionRecord) clock, limitProvider);
  }

  @Override
  public SessionManager get() {
    // Four providers are resolved on each call, but limitProvider is handed to SessionManager as
    // is, without calling get() on it.
    return provide((Config) this.dataProvider.get(), (Config) this.configProvider.get(), this.sourceProvider.get(), this.clockProvider.get(), this.limitProvider);
  }
}
