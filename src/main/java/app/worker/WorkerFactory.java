/*
 * Looks up the requested worker class name in a map of providers. When a provider exists, it
 * builds a FeatureFlagFetchWorker from the feature flag repository, preferences and logger held by
 * that provider's singleton holder.
 */
package app.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import app.core.PlayerPreferences;
import app.core.RemoteLogger;
import app.core.SingletonHolder;
import app.flags.FeatureFlagRepository;
import androidx.work.ListenableWorker;

import com.mellelio.androidplayer.session.featuretoggle.FeatureFlagFetchWorker;

import java.util.Map;

import javax.inject.Provider;

public final class WorkerFactory extends androidx.work.WorkerFactory {

  public final Map<String, Provider> workers;

  public WorkerFactory(Map<String, Provider> workers) {
    this.workers = workers;
  }

  @Override
  public ListenableWorker createWorker(Context context, String workerClassName, WorkerParameters workerParameters) {
      Provider factoryProvider = workers.get(workerClassName);
      if (factoryProvider == null) {
          // Returning null lets WorkManager fall back to its default worker creation for names it
          // does not know.
          return null;
      }
      SingletonHolder singletonHolder = (SingletonHolder) factoryProvider.get();
      // Every mapped name yields this same worker type; the key only decides whether one is built.
      return new FeatureFlagFetchWorker(context, workerParameters, (FeatureFlagRepository) singletonHolder.switchProvider.appComponent.featureFlagRepository.get(), (PlayerPreferences) singletonHolder.switchProvider.appComponent.playerPreferences.get(), (RemoteLogger) singletonHolder.switchProvider.appComponent.logger.get());
  }
}
