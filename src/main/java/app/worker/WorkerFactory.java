package app.worker;

import android.content.Context;

import androidx.work.WorkerParameters;

import app.core.PlayerPreferences;
import app.core.RemoteLogger;
import app.core.SingletonHolder;
import app.queue.CommandQueue;

import com.mellelio.androidplayer.session.featuretoggle.FeatureFlagFetchWorker;

import java.util.Map;

import k2.c_2;

import r0.A_2;
import r0.q_2;

/**
 * Builds workers by class name from the injected map; whatever provider matches, the worker
 * created is always a FeatureFlagFetchWorker.
 */
public final class WorkerFactory extends A_2 {

  public final Map<String, c_2> workers;

  public WorkerFactory(Map<String, c_2> workers) {
    this.workers = workers;
  }

  @Override
  public q_2 a(Context context, String workerClassName, WorkerParameters workerParameters) {
      c_2 factoryProvider = (c_2) workers.get(workerClassName);
      // Returning null for an unknown class name leaves creation to the next or default factory.
      if (factoryProvider == null) {
          return null;
      }
      SingletonHolder singletonHolder = (SingletonHolder) factoryProvider.get();
      return new FeatureFlagFetchWorker(context, workerParameters, (CommandQueue) singletonHolder.provider.appComponent.commandQueue.get(), (PlayerPreferences) singletonHolder.provider.appComponent.playerPreferences.get(), (RemoteLogger) singletonHolder.provider.appComponent.logger.get());
  }
}
