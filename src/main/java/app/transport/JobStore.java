/*
 * Declares a closeable job store: listing, saving and deleting jobs, querying or counting per
 * transport context, opening sessions for event data, an int-returning cleanup and recording
 * last-sent times.
 */
package app.transport;

import java.io.Closeable;

import app.event.EventData;
import app.event.TransportContext;

public interface JobStore extends Closeable {
  Iterable getAllJobs();

  Iterable getJobsFor(TransportContext transportContext);

  void saveAll(Iterable jobs);

  JobSession newSession(TransportContext transportContext, EventData eventData);

  boolean exists(TransportContext transportContext);

  int cleanUp();

  void deleteAll(Iterable jobs);

  long countEvents(TransportContext transportContext);

  void setLastSent(TransportContext transportContext, long time);
}
