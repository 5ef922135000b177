/*
 * Keeps one process-wide greenDAO connection to the database file rencare.db, and reads and
 * deletes AbNormalECGPiece rows filtered by user flag and device address. getDaoMaster opens the
 * writable database, getDaoSession builds a session from that master, and getInstance caches the
 * session's AbNormalECGPiece DAO. Each static is created on first use and reused afterwards.
 */
package com.cynenix.micms.greendao;

import android.content.Context;

import java.util.List;

import org.greenrobot.greendao.query.QueryBuilder;

public class DBManager {

    private static final String TAG = DBManager.class.getSimpleName();
    public static final String DB_NAME = "rencare.db";

    private static DaoSession mDaoSession;

    private static DBManager mInstance;

    private AbNormalECGPieceDao mAbNormalRhythmDao;

    private static DaoMaster.DevOpenHelper mHelper;
    private static DaoMaster mDaoMaster;

    private DBManager() {
    }

    /**
     * The context is used only on the first call; later calls return the cached instance and
     * ignore it.
     */
    public static DBManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBManager();
            mDaoSession = getDaoSession(context);
            // The instance methods below use this DAO, and the private constructor means an
            // instance can only come from here.
            mInstance.mAbNormalRhythmDao = mDaoSession.getAbNormalECGPieceDao();
        }
        return mInstance;
    }

    public static DaoSession getDaoSession(Context context) {
        if (mDaoSession == null) {
            if (mDaoMaster == null) {
                mDaoMaster = getDaoMaster(context);
            }
            mDaoSession = mDaoMaster.newSession();
        }
        return mDaoSession;
    }

    public static DaoMaster getDaoMaster(Context context) {
        if (mDaoMaster == null) {
            mHelper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
            mDaoMaster = new DaoMaster(mHelper.getWritableDatabase());
        }
        return mDaoMaster;
    }

    public void insert(AbNormalECGPiece abNormalECGPiece) {
        mAbNormalRhythmDao.insert(abNormalECGPiece);
    }

    public List<AbNormalECGPiece> loadAllPieces(String userFlag, String deviceAddress) {
        QueryBuilder<AbNormalECGPiece> builder = mAbNormalRhythmDao.queryBuilder();
        // Both conditions must match, and the results are sorted newest MDate first.
        builder.where(AbNormalECGPieceDao.Properties.MUserFlag.eq(userFlag), AbNormalECGPieceDao.Properties.MDeviceAddress.eq(deviceAddress));
        builder.orderDesc(AbNormalECGPieceDao.Properties.MDate);
        return builder.list();
    }

    public void clearAbNormalECGPiece(String userFlag, String deviceAddress) {
        QueryBuilder<AbNormalECGPiece> builder = mAbNormalRhythmDao.queryBuilder();
        builder.where(AbNormalECGPieceDao.Properties.MUserFlag.eq(userFlag), AbNormalECGPieceDao.Properties.MDeviceAddress.eq(deviceAddress));
        List<AbNormalECGPiece> list = builder.list();
        // Matching rows are loaded first, then removed in one transaction; with no matches nothing
        // is deleted.
        mAbNormalRhythmDao.deleteInTx(list);
    }
}
