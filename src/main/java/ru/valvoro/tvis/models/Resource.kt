package ru.valvoro.tvis.models

/**
 * A NonLinear creative's resource: a URL (or markup) and what it holds.
 */
class Resource(val value: String, val fileType: FileType)
