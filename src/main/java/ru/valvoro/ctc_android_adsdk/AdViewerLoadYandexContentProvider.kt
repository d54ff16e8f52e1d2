/*
 * Builds a Yandex instream content provider from page, optional category and params, using the
 * viewer's context.
 */
package ru.valvoro.ctc_android_adsdk

import ru.valvoro.ctc_android_adsdk.adcontentproviders.YandexInstreamContentProvider

suspend fun AdViewer.loadYandexContentProvider(pageId: String, categoryId: String?, params: Map<String, String>) =
    YandexInstreamContentProvider.create(pageId, categoryId, params, context)
