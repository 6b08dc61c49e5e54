package app.share

interface JsBridgeListener
