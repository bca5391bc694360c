/*
 * Static wrappers over the shared greenDAO session for peripheral records. Insert, delete and
 * update return true on success; on any exception they print the stack trace and return false
 * instead of throwing. The read methods load every row or test whether an address is already
 * stored.
 */
package com.rw.garagelink.core.db;

import android.graphics.BitmapFactory;

import com.rw.garagelink.core.db.dao.PeripheralModelDao;
import com.rw.garagelink.models.PeripheralModel;

import java.util.List;

public class DBPeripheral {
    /**
     * Inserting writes the generated row id back into the model, so a later update or delete on
     * the same object finds its row.
     */
    public static boolean insertPeripheral(PeripheralModel peripheralModel) {
        try {
            DaoManager.getInstance().getDaoSession().getPeripheralModelDao().insert(peripheralModel);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean deletePeripheral(PeripheralModel peripheralModel) {
        try {
            DaoManager.getInstance().getDaoSession().getPeripheralModelDao().deleteInTx(peripheralModel);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static boolean updatePeripheral(PeripheralModel peripheralModel) {
        try {
            DaoManager.getInstance().getDaoSession().getPeripheralModelDao().update(peripheralModel);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    public static List<PeripheralModel> getAllPeripheral() {
        List<PeripheralModel> peripheralModels = DaoManager.getInstance().getDaoSession().loadAll(PeripheralModel.class);
        for (PeripheralModel peripheralModel:peripheralModels){
            // Each loaded row's stored QR bytes are decoded into a bitmap and set on that entity.
            peripheralModel.setQrBitmap(BitmapFactory.decodeByteArray(peripheralModel.getQr(),0,peripheralModel.getQr().length));
        }
        return DaoManager.getInstance().getDaoSession().loadAll(PeripheralModel.class);
    }

    /**
     * Returns true when at least one row has an ADDRESS exactly equal to macString, and false when
     * none does.
     */
    public static boolean containsPeripheral(String macString) {
        return DaoManager.getInstance().getDaoSession()
                .getPeripheralModelDao()
                .queryBuilder()
                .where(PeripheralModelDao.Properties.Address.eq(macString))
                .count() != 0;
    }
}
