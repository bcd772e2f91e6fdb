/*
 * Declares two calls that report a notification as opened or as received for an app, notification
 * and subscription id and client type; each takes a continuation, returns Object and may throw
 * ServiceException.
 */
package app.notification;

import backend.ServiceException;

import client.ClientType;

import ua.n_2;

import za.d_2;

public interface NotificationStatusUpdater {
    Object updateNotificationAsOpened(String appId, String notificationId, String subscriptionId, ClientType clientType, d_2<? super n_2> continuation) throws ServiceException;

    Object updateNotificationAsReceived(String appId, String notificationId, String subscriptionId, ClientType clientType, d_2<? super n_2> continuation) throws ServiceException;
}
