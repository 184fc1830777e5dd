/*
 * Declares a store exposing its connection, count-based callback scheduling and flushing.
 */
package app.transport;

import app.backend.Backend;
import app.backend.Connection;

public interface EventStore {
  Connection getConnection();

  void schedule(long count, Backend.Callback callback, String source);

  void flush();
}
