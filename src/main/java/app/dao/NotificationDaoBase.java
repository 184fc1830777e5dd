/*
 * Abstract LectureRepository base whose only addition is a static immutable empty-list accessor.
 */
package app.dao;

import java.util.Collections;
import java.util.List;

public abstract class NotificationDaoBase implements LectureRepository {
   public static List emptyList() {
      return Collections.emptyList();
   }
}
