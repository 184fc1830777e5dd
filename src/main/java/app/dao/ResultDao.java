package app.dao;

import com.qualera.db.Progress;

import java.util.List;

public interface ResultDao {
    public Long insert(Progress item);

    public void updateAll(List<Progress> items);

    public List<Long> insertAll(List<Progress> items);

    public List<Progress> getAll();
}
