/*
 * Holds shared services (word dictionary, exam configs, settings, lecture config, game menu) and
 * factories that build fresh objects from app assets on each call. loadInit and loadModel pass a
 * Prediction of (operation, listener) to ServiceTask. ServiceTask builds the object in
 * doInBackground and hands it to the listener in onPostExecute. initAndRun does the same for the
 * lecture config through BackgroundTask. Catalogs are cached per level in memoryCache, whose
 * accesses all go through isCached and getCachedModel; these share the class lock with
 * getDataStore.
 */
package quiz;

import android.os.AsyncTask;

import com.gallatec.qualera.AppController;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.exam.AppConfigs;
import app.exam.Config;
import app.helpers.AppConfig;
import app.helpers.BackgroundTask;
import app.helpers.DataLoadListener;

import app.helpers.FileUtils;
import courses.SchoolCatalog;
import util.Prediction;

/**
 * Lazily created static instances, synchronized only where noted. Some of them are created from the
 * background task thread as well as the caller's thread.
 */
public abstract class AppServices {

    /**
     * Maps each SchoolCatalog.Level to its built catalog. It is touched only inside isCached and
     * getCachedModel, both synchronized on the class.
     */
    static Map memoryCache = new HashMap();
    static AppConfigs database = null;
    static WordDictionary repository;

    /**
     * Operation codes carried as the first element of a Prediction; ServiceTask checks them to
     * choose what to build and which listener callback to fire.
     */
    static final Integer OP_INIT = 1;
    static final Integer OP_LOAD = 2;
    static Map gameMenu = null;
    static challenge.ExamData settings = null;
    static Config lectureRepo = null;

    public static AppConfigs getRepository() {
        if (database == null) {
            database = AppConfigs.create();
        }
        return database;
    }

    public static synchronized WordDictionary getDataStore() {
        if (repository == null) {
            repository = new WordDictionary();
        }
        return repository;
    }

    public static void loadInit(final DataLoadListener listener) {
        new ServiceTask().execute(new Prediction[]{new Prediction(OP_INIT, listener)});
    }

    /**
     * Reads repository without the lock. Only getDataStore assigns it, so this turns true once
     * that call has run.
     */
    public static boolean isInitialized() {
        return repository != null;
    }

    public static synchronized boolean isCached(SchoolCatalog.Level key) {
        return memoryCache.containsKey(key);
    }

    /**
     * On a miss, builds the catalog for the key and stores it, so later calls for that key return
     * the same object.
     */
    public static synchronized SchoolCatalog getCachedModel(SchoolCatalog.Level key) {
        if (isCached(key)) {
            return (SchoolCatalog) memoryCache.get(key);
        }
        memoryCache.put(key, new SchoolCatalog(key));
        return (SchoolCatalog) memoryCache.get(key);
    }

    /**
     * A cache hit calls onCatalogLoaded at once on the caller's thread. A miss builds in the
     * background and calls back from onPostExecute, where getCachedModel finds the entry just
     * stored.
     */
    public static void loadModel(final SchoolCatalog.Level key, final DataLoadListener listener) {
        if (isCached(key)) {
            listener.onCatalogLoaded(getCachedModel(key));
            return;
        }
        ServiceTask task = new ServiceTask();
        // The level must be set before execute, since both runTask and finishTask read it.
        task.model = key;
        task.execute(new Prediction[]{new Prediction(OP_LOAD, listener)});
    }


    public static challenge.ExamData getSettings() {
        if (settings == null) {
            settings = challenge.ExamData.load();
        }
        return settings;
    }

    public static app.cache.CacheStore createConfig() {
        app.cache.CacheStore config = new app.cache.CacheStore(AppConfig.CACHE_CAPACITY);
        return config;
    }

    /**
     * Builds a new model on each call from the tokenizer JSON asset text and the two model asset
     * paths.
     */
    public static ml.TokenizerModel createTokenizerModel() {
        AppController controller = AppController.getInstance();
        String tokenizerData = FileUtils.readAssetText(controller, "ml/tokenizer_data.json");
        ml.TokenizerModel model = new ml.TokenizerModel(
                controller,
                tokenizerData,
                "ml/emodel.tflite",
                "ml/dmodel.tflite"
        );
        return model;
    }

    /**
     * Built once and then reused. Insertion order gives the menu order: Exam Practice, Map Game,
     * Millionaire Game, Fame Game.
     */
    public static Map getGameMenu() {
        if (gameMenu == null) {
            String currentPrefix;
            gameMenu = new LinkedHashMap();
            AppConfigs repo = AppConfigs.create();
            // The next line puts "Aggregate" at the front of the subject list stored under Exam
            // Practice.
            gameMenu.put("Exam Practice", repo.getSubjects());
            ((List) gameMenu.get("Exam Practice")).add(0, "Aggregate");

            maps.MapModel map = new maps.MapModel(AppConfig.mapAssets, "flags", "map");
            currentPrefix = "Map Game";
            gameMenu.put(currentPrefix, map.getMenu());

            fame.FameModel millionaire = new fame.FameModel();
            currentPrefix = "Millionaire Game";
            gameMenu.put(currentPrefix, millionaire.menu);

            fame.FameModel famous = new fame.FameModel();
            currentPrefix = "Fame Game";
            gameMenu.put(currentPrefix, famous.menu);
        }
        return gameMenu;
    }


    /**
     * Holds the level for OP_LOAD. runTask returns the Prediction it received, so finishTask gets
     * back the same operation code and listener.
     */
    private static class ServiceTask extends AsyncTask {
        public SchoolCatalog.Level model;

        protected Prediction runTask(Prediction... task) {
            Prediction result = task[0];
            Object op = task[0].first;
            if (op == OP_INIT) {
                AppServices.getDataStore();
            } else if (op == OP_LOAD) {
                AppServices.getCachedModel(model);
            }
            return result;
        }

        protected void finishTask(Prediction result) {
            Object op = result.first;
            if (op == OP_INIT) {
                DataLoadListener listener = (DataLoadListener) result.second;
                listener.onDictionaryLoaded(AppServices.getDataStore());
            } else if (op == OP_LOAD) {
                DataLoadListener listener = (DataLoadListener) result.second;
                listener.onCatalogLoaded(AppServices.getCachedModel(model));
            }
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runTask((Prediction[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            finishTask((Prediction) result);
        }
    }

    public static Config getLectureRepo() {
        if (AppServices.lectureRepo == null) {
            // Builds the lecture config, then points its storage path at the app's internal files
            // directory.
            AppServices.lectureRepo = new AppConfigs("lecture", AppConfig.LECTURE_PATH, true).build();
            AppServices.lectureRepo.storage.path = AppController.getInstance().getFilesDir().getPath();
        }
        return AppServices.lectureRepo;
    }

    /**
     * If the lecture config already exists, the action runs at once on the caller's thread.
     * Otherwise the config is built in the background and the action runs in onPostExecute. A null
     * action is allowed.
     */
    public static void initAndRun(final Runnable action) {
        if (AppServices.lectureRepo != null) {
            if (action != null) {
                action.run();
            }
            return;
        }
        BackgroundTask task = new BackgroundTask(new BackgroundTask.TaskCallback() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onPostExecute() {
                if (action != null) {
                    action.run();
                }
            }

            @Override
            public void doInBackground() {
                AppServices.getLectureRepo();
            }
        });
        task.execute();
    }

    public static svg.SvgFont createSvgFont() {
        AppController controller = AppController.getInstance();
        String fontData = FileUtils.readAssetText(controller, "app/svg/svgfont.txt");
        svg.SvgFont font = new svg.SvgFont(fontData, "+-=1234567890.ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz");
        return font;
    }
}
