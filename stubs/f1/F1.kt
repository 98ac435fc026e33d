// Stand-in: the player's analytics collector, which is analytics.AnalyticsDispatcher under a short name.
package f1

typealias d_2 = analytics.AnalyticsDispatcher
