/* Placeholder for the home page's search suggestions: bind() keeps the search box working without them. */
var OpenSuggestion = {bind: function (id, params, callback) {}};
