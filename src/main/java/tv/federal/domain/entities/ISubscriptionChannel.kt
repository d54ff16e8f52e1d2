package tv.federal.domain.entities

/**
 * A channel that comes with a paid subscription; such channels show no full-screen ads.
 */
interface ISubscriptionChannel : IChannel
