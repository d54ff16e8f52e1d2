package ru.valvoro.tvis.models

/** The interactive adverts track the same events as the linear ones. */
typealias TrackingEvent = ru.valvoro.models.TrackingEvent
