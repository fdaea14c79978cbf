/*
 * Provider of DataSource that, on each get, first takes a NetworkDataSource and a LocalDataSource
 * from its two injected providers. It passes them to ApplicationModule.provideRepository, which
 * wraps them in a DataRepository, and it rejects a null result.
 */
package com.zalralor.di.module;

import com.zalralor.source.DataSource;
import com.zalralor.source.LocalDataSource;
import com.zalralor.source.NetworkDataSource;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class ApplicationModule_ProvideRepositoryFactory implements Factory<DataSource> {
  private final ApplicationModule module;
  private final Provider<NetworkDataSource> dataSourceProvider;
  private final Provider<LocalDataSource> localDataSourceProvider;

  public ApplicationModule_ProvideRepositoryFactory(
      ApplicationModule module,
      Provider<NetworkDataSource> dataSourceProvider,
      Provider<LocalDataSource> localDataSourceProvider) {
    // These asserts check only when Java assertions are enabled; otherwise a null provider shows
    // up later as a NullPointerException in get.
    assert module != null;
    this.module = module;
    assert dataSourceProvider != null;
    this.dataSourceProvider = dataSourceProvider;
    assert localDataSourceProvider != null;
    this.localDataSourceProvider = localDataSourceProvider;
  }

  @Override
  public DataSource get() {
    // The network provider is read before the local one, since Java evaluates arguments left to
    // right.
    return Preconditions.checkNotNull(
        module.provideRepository(dataSourceProvider.get(), localDataSourceProvider.get()),
        "Cannot return null from a non-@Nullable @Provides method");
  }

  public static Factory<DataSource> create(
      ApplicationModule module,
      Provider<NetworkDataSource> dataSourceProvider,
      Provider<LocalDataSource> localDataSourceProvider) {
    return new ApplicationModule_ProvideRepositoryFactory(
        module, dataSourceProvider, localDataSourceProvider);
  }
}
