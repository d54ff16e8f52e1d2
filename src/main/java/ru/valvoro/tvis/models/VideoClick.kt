package ru.valvoro.tvis.models

/** NonLinearClickThrough elements parse as other click-throughs do. */
typealias VideoClick = ru.valvoro.models.VideoClick
