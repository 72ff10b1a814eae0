/*
 * Stores VelvotiaNotification records in the default Realm and updates their read flag. Each write
 * opens the default instance with use, so it is closed afterwards, and makes its changes inside
 * executeTransaction. Inserts skip notifications whose action is "REMOVE". The read-marking
 * methods fetch managed rows, set isRead, and copy them back within the same transaction.
 */
package com.velvotia.serveturelibrary.util

import com.velvotia.serveturelibrary.model.VelvotiaNotification
import io.realm.Realm
import kotlin.io.use

class NotificationHistoryManager {

    fun insertNotification(velvotiaNotification: VelvotiaNotification) {
        // The comparison is case-sensitive, so only the exact action "REMOVE" is skipped. A null
        // action is still stored.
        if (velvotiaNotification.action != null && velvotiaNotification.action.equals("REMOVE"))
            return

        Realm.getDefaultInstance().use { it ->
            it.executeTransaction {
                // Needs a primary key on VelvotiaNotification. A row with the same key is
                // replaced.
                it.copyToRealmOrUpdate(velvotiaNotification)
            }
        }
    }

    fun getAllNotification(): List<VelvotiaNotification> {
        var notifications: List<VelvotiaNotification> = emptyList()
        val realm = Realm.getDefaultInstance()


        try {
            val response = realm.where(VelvotiaNotification::class.java).findAll()
            // RealmResults implements List, so the query result is returned directly. If the query
            // throws, the empty list is returned.
            notifications = response
        } catch (ex: Exception) {
            ex.printStackTrace()

        }

        return notifications
    }

    fun setNotificationRead(notificationId: String) {
        val realm = Realm.getDefaultInstance()
        realm.use{
            // Only the first row whose "id" field equals notificationId is changed. If no row
            // matches, the transaction commits with no changes.
            it.executeTransaction { transActionRealm ->
                realm.where(VelvotiaNotification::class.java)
                    .equalTo("id", notificationId)
                    .findFirst()?.let {
                        it.isRead = true
                        transActionRealm.copyToRealmOrUpdate(it)
                    }
            }
        }
    }

    fun setAllRead(){
        val realm = Realm.getDefaultInstance()
        realm.use{
            it.executeTransaction { transActionRealm ->
                realm.where(VelvotiaNotification::class.java)
                    .findAll()?.let {
                        // Every stored notification is marked read, whatever its current state.
                        it.forEach {n ->
                            n.isRead = true
                            transActionRealm.copyToRealmOrUpdate(n)
                        }
                    }
            }
        }
    }
}
